/*
 * Holds a per-thread person map. load stores it, view reads it and reset removes it, and threads
 * created after load inherit the same map reference.
 */
package com.cyvolia.domain.dto;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.NamedInheritableThreadLocal;

public class PersonInfoHolder {

    private static final ThreadLocal<Map<String, Object>> local = new NamedInheritableThreadLocal<>("person");

    public static Map<String, Object> view() {
        // A thread with nothing loaded gets a fresh empty map that is not stored, so writes to it
        // are lost.
        return Optional.ofNullable(local.get())
                .orElse(new ConcurrentHashMap<>());
    }

    public static boolean load(Map<String, Object> param) {
        try {
            local.set(param);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void reset() {
        local.remove();
    }

}
