package com.cyvolia.domain.handler;

import cn.hutool.json.JSONObject;

/**
 * The auto-fill handlers treat a null result as "no user" and use their defaults.
 */
public interface UserGateway {

    /**
     * 获取用户信息
     *
     * @param token 请求token
     * @return 用户详情
     */
    JSONObject getUserByToken(String token);

}
