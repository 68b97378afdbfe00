/*
 * Builds a MessengerMethod for each reflected Method it is given.
 */
package com.qihoo.messenger;

import java.lang.reflect.Method;

public interface MessengerMethodFactory {

    MessengerMethod build(Method method);
}
