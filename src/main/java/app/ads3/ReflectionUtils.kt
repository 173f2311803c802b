/*
 * Finds and invokes methods by name and exact parameter types through Java reflection. The search
 * starts at the given class and climbs each superclass for a declared method, private ones
 * included, and makes it accessible. Returns null when the type and value arrays differ in length
 * or no match is found. Exceptions thrown by invoke propagate to the caller.
 */
package app.ads3

import java.lang.reflect.Method

object ReflectionUtils {
    @JvmStatic
    fun callStaticMethod(kClass: Class<*>, name: String): Any? {
        return callStaticMethodWithArgs(kClass, name, arrayOf<Class<*>>(), arrayOf<Any?>())
    }


    @JvmStatic
    fun callStaticMethodWithArgs(kClass: Class<*>, name: String, paramTypes: Array<Class<*>>, paramValue: Array<Any?>): Any? {
        return if (paramTypes.size != paramValue.size) {
            null
        } else findDeclaredMethod(kClass, name, paramTypes)?.run {
            isAccessible = true
            // Method.invoke ignores the receiver for a static method, so passing the Class object
            // does not affect the call.
            this.invoke(kClass, *paramValue) ?: null
        }
    }

    @JvmStatic
    fun callMethod(`object`: Any, name: String, paramTypes: Array<Class<*>>, paramValue: Array<Any>): Any? {
        return if (paramTypes.size != paramValue.size) {
            null
        } else findDeclaredMethod(`object`.javaClass, name, paramTypes)?.run {
            isAccessible = true
            this.invoke(`object`, *paramValue) ?: null
        }
    }

    @JvmStatic
    fun findDeclaredMethod(c: Class<*>, name: String, paramTypes: Array<Class<*>>): Method? {
        return try {
            // getDeclaredMethod sees only this class's own methods, so inherited ones are found
            // through the recursion below.
            return c.getDeclaredMethod(name, *paramTypes)
        } catch (e: NoSuchMethodException) {
            // Once the chain ends above Object, the search stops with null instead of recursing
            // further.
            if (c.superclass == null) {
                return null
            }
            findDeclaredMethod(c.superclass, name, paramTypes)
        }
    }
}
