package com.cyvolia.domain.example;

import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONObject;

import com.cyvolia.domain.dto.PersonInfoHolder;
import com.cyvolia.domain.handler.UserGateway;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the sign-in service: gives the person that {@link PersonInfoHolder} holds for the
 * thread, and null when none is loaded. The token is not read.
 */
@Component
public class ExampleUserGateway implements UserGateway {

    @Override
    public JSONObject getUserByToken(String token) {
        Map<String, Object> person = PersonInfoHolder.view();
        return MapUtil.isEmpty(person) ? null : new JSONObject(person);
    }
}
