/*
 * Supplies the user id for audit columns: it looks up a user through UserGateway and reads userId,
 * using "0" when the gateway returns null or the key is absent.
 */
package com.cyvolia.domain.handler;

import com.tangzc.mpe.annotation.handler.IOptionByAutoFillHandler;

import java.lang.reflect.Field;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultUserIdAutoFillHandler implements IOptionByAutoFillHandler<String> {

    @Autowired
    private UserGateway gateway;

    @Override
    public String getVal(Object object, Class<?> clazz, Field field) {
        return Optional.ofNullable(gateway.getUserByToken(""))
                .map(it -> it.getStr("userId", "0"))
                .orElse("0");
    }

}
