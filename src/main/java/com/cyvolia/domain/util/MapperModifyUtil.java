/*
 * Stamps audit fields on entities and update wrappers with the current person's name and id plus
 * the current time, prepares insert entities by optionally clearing the key and setting create and
 * soft-delete fields, wraps empty values as Optional.empty(), and reads a mapper's interface
 * through reflection. Each preparation method calls getPersonBaseEntity and LocalDateTime.now() on
 * its own.
 */
package com.cyvolia.domain.util;

import cn.hutool.core.util.ObjUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.extension.service.IService;
import com.cyvolia.domain.dto.PersonBaseEntity;
import com.cyvolia.domain.dto.PersonInfoHolder;

import java.time.LocalDateTime;
import java.util.Optional;

/**
 * @Description: 数据库操作mysql工具
 */
public class MapperModifyUtil {
	/**
	 * 给传入的更新对象设置默认更新信息
	 *
	 * @param entity
	 */
	public static void doUpdatePrepare (Object entity) {
		// Fields are set by name through reflection, so the entity class must declare updateUser,
		// updateUserId and updateTime with types that accept these values.
		PersonBaseEntity personBaseEntity = getPersonBaseEntity();
		ReflectUtil.setFieldValue(entity, "updateUser", personBaseEntity.getPersonName());
		ReflectUtil.setFieldValue(entity, "updateUserId", personBaseEntity.getPersonId());
		ReflectUtil.setFieldValue(entity, "updateTime", LocalDateTime.now());
	}

	/**
	 * 设置updateWrapper的set字段
	 *
	 * @param dw
	 */
	public static void doSetPrepare (UpdateWrapper<?> dw) {
		PersonBaseEntity personBaseEntity = getPersonBaseEntity();
		// Column names come from the camel-case names, so "updateUserId" becomes update_user_id in
		// the SET clause.
		dw.set(StrUtil.toUnderlineCase("updateUser"), personBaseEntity.getPersonName());
		dw.set(StrUtil.toUnderlineCase("updateUserId"), personBaseEntity.getPersonId());
		dw.set(StrUtil.toUnderlineCase("updateTime"), LocalDateTime.now());
	}

	/**
	 * 为插入新数据对象设置默认值
	 *
	 * @param entity
	 * @param tableInfo
	 */
	public static void doInsertPrepare (Object entity, TableInfo tableInfo) {
		// Always clears the key; use the three-argument form with false to keep an id the caller
		// already set.
		doInsertPrepare(entity, tableInfo, true);
	}

	/**
	 * 为插入新数据对象设置默认值
	 *
	 * @param entity
	 * @param tableInfo
	 * @param needDefaultId
	 */
	public static void doInsertPrepare (Object entity, TableInfo tableInfo, boolean needDefaultId) {
		// The key field name comes from the MyBatis-Plus table metadata rather than a fixed "id".
		String keyProperty = tableInfo.getKeyProperty();
		if (needDefaultId) {
			// id置空，防止主键冲突
			ReflectUtil.setFieldValue(entity, keyProperty, null);
		}
		PersonBaseEntity personBaseEntity = getPersonBaseEntity();
		ReflectUtil.setFieldValue(entity, "createUser", personBaseEntity.getPersonName());
		ReflectUtil.setFieldValue(entity, "createUserId", personBaseEntity.getPersonId());
		ReflectUtil.setFieldValue(entity, "createTime", LocalDateTime.now());
		ReflectUtil.setFieldValue(entity, "isDeleted", 0L);
	}


	/**
	 * @decription: 接口返回处理类，空值返回Optional.empty()
	 */
	public static <Result> Optional<Result> of (Result param) {
		// Hutool treats null, empty strings and empty collections or arrays as empty, so of("")
		// yields Optional.empty().
		return ObjUtil.isEmpty(param) ? Optional.empty() : Optional.of(param);
	}

	/**
	 * 获取用户登陆信息
	 *
	 * @return
	 */
	public static PersonBaseEntity getPersonBaseEntity () {
		return PersonBaseEntity.builderPersonBaseEntity(PersonInfoHolder.view());
	}

	/**
	 * 获取Mapper，注意,使用了一次反射获取对应mybaits的接口映射类
	 *
	 * @param iService
	 * @return
	 */
	public static Class<? extends BaseMapper> getMapperClass(IService<?> iService) {
		BaseMapper baseMapper = iService.getBaseMapper();
		// 获取Mybatis的代理对象 MapperProxy
		Object mapperProxy = ReflectUtil.getFieldValue(baseMapper, "h");
		return (Class<? extends BaseMapper>) ReflectUtil.getFieldValue(mapperProxy, "mapperInterface");
	}
}
