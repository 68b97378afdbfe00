package com.qihoo.messenger.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type that the messenger reaches by reflection; every interface it proxies must carry it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Keep {
}
