package app.common.core.util

import java.lang.reflect.ParameterizedType

object ViewModelClassHelper {

    /**
     * The class of the first generic argument of the nearest generic superclass of obj.
     */
    fun getVmClazz(obj: Any): Class<*> {
        var type = obj.javaClass.genericSuperclass
        while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
        return type.actualTypeArguments[0] as Class<*>
    }
}
