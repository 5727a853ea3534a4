package com.cyvolia.domain.util;

import cn.hutool.core.util.TypeUtil;

/**
 * @Description: 反射工具
 */
public class ReflectionKit {

    private ReflectionKit () {
    }

    /**
     * 获取父类的泛型参数类型
     *
     * @param clazz 子类
     * @param index 泛型参数下标
     * @return 父类在 {@code index} 处的泛型参数类型
     */
    public static Class<?> getSuperClassGenericType (Class<?> clazz, int index) {
        return TypeUtil.getClass(TypeUtil.getTypeArgument(clazz, index));
    }
}
