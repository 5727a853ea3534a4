package com.cyvolia.domain.dto;

import cn.hutool.core.map.MapUtil;

import java.util.Map;

/**
 * The current person as read from {@link PersonInfoHolder#view()}: both fields are null when
 * nothing is loaded.
 */
public class PersonBaseEntity {

    /**
     * 当前人员Id
     */
    protected String personId;

    /**
     * 当前人员名称
     */
    protected String personName;

    /**
     * 由人员信息构建
     *
     * @param person 人员信息，取 personId、personName
     * @return 当前人员
     */
    public static PersonBaseEntity builderPersonBaseEntity(Map<String, Object> person) {
        PersonBaseEntity personBaseEntity = new PersonBaseEntity();
        personBaseEntity.personId = MapUtil.getStr(person, "personId");
        personBaseEntity.personName = MapUtil.getStr(person, "personName");
        return personBaseEntity;
    }

    //======================================= get ==========================================

    public String getPersonId() {
        return personId;
    }

    public String getPersonName() {
        return personName;
    }

}
