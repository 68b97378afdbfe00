/*
 * Describes one reflected method: its owner, name, return type, parameter types and names, default
 * values, and a signature string. During construction a missing signature is derived from the
 * Method and missing parameter types become an empty array, so the public fields never hold null
 * for either. MethodBuilder holds the same fields as public mutable slots.
 */
package com.qihoo.messenger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public final class MessengerMethod {

    /**
     * The type that declares the method.
     */
    private final Class<?>  owner;
    /**
     * The method.
     */
    public final Method   method;
    /**
     * The method name.
     */
    public final String   name;
    /**
     * The method signature.
     */
    public final String   signature;
    /**
     * The return type of the method, like "void", "int", "String", etc.
     */
    public final Class   returnType;
    /**
     * Parameters' names.
     */
    private final String[] parameterNames;
    /**
     * Never null after construction; a null argument becomes an empty array.
     */
    public final Class[]  parameterTypes;
    /**
     * Default parameter values.
     */
    private final Map<String, Object> defaultValues;

    private MessengerMethod(Class<?> owner, String name, Method method, Class returnType,
                            String signature, Class[] parameterTypes, String[] parameterNames,
                            Map<String, Object> defaultValues) {
        // With no signature given, method must be non-null, since buildSignature reads its types
        // and name.
        if (signature == null) {
            signature = buildSignature(method);
        }

        if (parameterTypes == null) {
            parameterTypes = new Class[]{};
        }

        this.owner = owner;
        this.name = name;
        this.method = method;
        this.signature = signature;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
        this.parameterNames = parameterNames;
        this.defaultValues = defaultValues;
    }

    // The trailing byte argument is unused.
    public MessengerMethod(Class owner, String name, Method method, Class returnType,
                           String signature, Class[] parameterTypes, String[] parameterNames,
                           Map defaultValues, byte unused) {
        // The raw Map is stored as Map<String, Object> without any check, so the types of its keys
        // are not verified.
        this(owner, name, method, returnType, signature, parameterTypes, parameterNames, defaultValues);
    }

    /**
     * Get the signature of certain method.
     */
    public static String buildSignature(Method method) {

        // Builds "returnType/name/[param,param]" from Class.getName, so String foo(int, String)
        // gives "java.lang.String/foo/[int,java.lang.String]" and void run() gives "void/run/[]".
        // Array types use JVM names, for example "[I" for int[].
        StringBuilder pb = new StringBuilder();
        final Class<?>[] cls = method.getParameterTypes();
        pb.append("[");
        for (int i = 0; i < cls.length; i++) {
            if (i != 0) {
                pb.append(",");
            }
            pb.append(cls[i].getName());
        }
        pb.append("]");
        return String.format("%s/%s/%s", method.getReturnType().getName(), method.getName(), pb);
    }

    @Override
    public final String toString() {
        // name, returnType and parameterTypes are left out of this text.
        return "MessengerMethod{" +
                "owner=" + owner +
                ", method=" + method +
                ", signature='" + signature + '\'' +
                ", parameterNames=" + Arrays.toString(parameterNames) +
                ", defaultValues=" + defaultValues +
                '}';
    }

    /**
     * Every field is public and mutable, and nothing here reads them.
     */
    public static final class MethodBuilder {
        public Class<?>   owner;
        public Method   method;
        public String   name;
        public String   signature;
        public Class    returnType;
        public String[] parameterNames;
        public Class[]  parameterTypes;
        public Map<String, Object> defaultValues;
    }
}
