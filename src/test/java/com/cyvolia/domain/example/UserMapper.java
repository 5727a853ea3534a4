/*
 * MyBatis-Plus mapper for User, which UserRepository is typed on.
 */
package com.cyvolia.domain.example;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UserMapper extends BaseMapper<User> {
}
