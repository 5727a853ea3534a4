/*
 * Supplies a user name for auto-filled fields: it looks up a user through UserGateway and reads
 * the nameName key, returning "SystemUser" when the gateway returns null or the key is missing.
 */
package com.cyvolia.domain.handler;

import com.tangzc.mpe.annotation.handler.AutoFillHandler;

import java.lang.reflect.Field;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultUserNameAutoFillHandler implements AutoFillHandler<String> {

    @Autowired
    private UserGateway gateway;

    @Override
    public String getVal(Object object, Class<?> clazz, Field field) {
        return Optional.ofNullable(gateway.getUserByToken(""))
                .map(it -> it.getStr("nameName", "SystemUser"))
                .orElse("SystemUser");
    }

}
