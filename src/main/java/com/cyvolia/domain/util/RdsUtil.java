package com.cyvolia.domain.util;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjUtil;

import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.conditions.query.LambdaQueryChainWrapper;

import java.util.Optional;
import java.util.function.Function;

/**
 * @Description: mysql工具类
 */
public class RdsUtil {

	private RdsUtil () {
	}

	final static String DB_METHOD_GET_PREFIX = "get";

	final static String MYSQL_LIKE_EXPRESSION = " LIKE CONCAT('%',{0},'%')";

	/**
	 * 获取字段名
	 *
	 * @param columnFunc
	 * @param <T>
	 * @param <R>
	 * @return
	 */
	public static <T, R> String getColumnName (SFunction<T, R> columnFunc) {
		return CharSequenceUtil.lowerFirst(
				CharSequenceUtil.removePrefix(
						LambdaUtils.extract(columnFunc).getImplMethodName(), DB_METHOD_GET_PREFIX)
		);
	}


	/**
	 * wrapper.like链式调用，参数空值判断
	 *
	 * @param data
	 * @param lqcw
	 * @param columnFunc
	 * @param <T>
	 * @return
	 */
	public static <T> LambdaQueryChainWrapper<T> like (Object data, LambdaQueryChainWrapper<T> lqcw,
													   SFunction<T, String> columnFunc) {
		// Null or empty input adds no condition, so the query is not narrowed.
		if (ObjUtil.isNotEmpty(data)) {
			if (data instanceof String) {
				// Escapes % so it is matched as a literal character.
				data = ((String) data).replace("%", "\\%");
			}
			lqcw.like(columnFunc, data);
		}
		return lqcw;
	}

	/**
	 * mysql like链式调用，参数空值判断
	 *
	 * @param model
	 * @param data
	 * @param lqcw
	 * @param columnFunc
	 * @param <T>
	 * @return
	 */
	public static <T> LambdaQueryChainWrapper<T> like (int model, Object data, LambdaQueryChainWrapper<T> lqcw,
													   SFunction<T, String> columnFunc) {
		if (ObjUtil.isEmpty(data)) {
			return lqcw;
		}
		// 0 uses the wrapper's own like, and 1 uses a raw CONCAT fragment on the underscored column
		// name, with data bound to {0}.
		// Any other model returns lqcw unchanged.
		switch (model) {
			case 0:
				return like(data, lqcw, columnFunc);
			case 1:
				if (data instanceof String) {
					data = ((String) data).replace("%", "\\%");
				}
				String columnName = CharSequenceUtil.toUnderlineCase(getColumnName(columnFunc));
				return lqcw.apply(columnName + MYSQL_LIKE_EXPRESSION, data);
		}
		return lqcw;
	}

	/**
	 * 预处理对应目标函数
	 *
	 * @param func
	 * @param entity
	 * @param <T>
	 * @return
	 */
	public static <T> Optional<T> wrapper (Function<T, Boolean> func, T entity) {
		// func must not return null, because unboxing null throws a NullPointerException.
		Boolean result = func.apply(entity);
		return result ? Optional.ofNullable(entity) : Optional.empty();
	}
}
