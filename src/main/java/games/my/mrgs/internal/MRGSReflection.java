/*
 * Helpers that reach classes by name at run time: checking whether a class can be loaded, calling
 * a public static method, and building an object through its no-argument constructor. Both call
 * helpers wrap any reflective failure in IllegalStateException. The existence check returns false
 * instead.
 */
package games.my.mrgs.internal;

import java.lang.reflect.Constructor;

public final class MRGSReflection {
    private MRGSReflection() {
    }

    /**
     * Class.forName also initializes the class, so its static initializers run during this check.
     */
    public static boolean isClassExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static Object invokeStaticMethodWithResult(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            // getMethod finds only public methods. A null target makes invoke call the method
            // statically, and an exception thrown inside the method arrives as
            // InvocationTargetException, which is wrapped as well.
            return Class.forName(className).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Couldn't call " + className + "#" + methodName, e);
        }
    }

    /**
     * Creates the object through its declared no-argument constructor, private ones included.
     */
    public static Instance createDeclaredInstance(String className) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return new Instance(constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Couldn't create " + className, e);
        }
    }

    public static final class Instance {
        private final Object originalInstance;

        Instance(Object originalInstance) {
            this.originalInstance = originalInstance;
        }

        public Object getOriginalInstance() {
            return originalInstance;
        }
    }
}
