/*
 * Reads and writes fields by name through reflection, ignoring access modifiers. findField
 * searches the object's class hierarchy, makeAccessible opens the field, and setField writes
 * through it.
 */
package com.obvavel.telephony.roamapp.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 反射工具类.
 * <p/>
 */
@SuppressWarnings({"unchecked", "WeakerAccess"})
public class ReflectionUtils {


    /**
     * 直接设置对象属性值, 无视private/protected修饰符, 不经过setter函数.
     */
    public static void setField(final Object object, final String fieldName, final Object value) {
        // A missing field raises IllegalArgumentException. An IllegalAccessException on set is
        // only printed and the field keeps its old value, while a value of the wrong type still
        // throws from Field.set.
        Field field = findField(object, fieldName);
        if (field == null)
            throw new IllegalArgumentException("Could not find field [" + fieldName + "] on target [" + object + "]");
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 循环向上转型, 获取对象的DeclaredField.
     * <p/>
     * 如向上转型到Object仍无法找到, 返回null.
     */
    public static Field findField(final Object object, final String fieldName) {

        if (object == null)
            throw new IllegalArgumentException("object can't be null");

        if (fieldName == null || fieldName.length() <= 0) {
            throw new IllegalArgumentException("fieldName can't be blank");
        }

        Class<?> searchType = object.getClass();
        // The search stops before Object, and the first declaration found wins, so a subclass
        // field hides a superclass field of the same name.
        while (Object.class != searchType) {
            try {
                Field field = searchType.getDeclaredField(fieldName);
                makeAccessible(field);
                return field;
            } catch (NoSuchFieldException e) {
                searchType = searchType.getSuperclass();
            }
        }
        return null;
    }


    /**
     * 使非public或final的成员变量可访问，仅在尚不可访问时才调用setAccessible。
     */
    public static void makeAccessible(final Field field) {
        if ((!Modifier.isPublic(field.getModifiers()) ||
                !Modifier.isPublic(field.getDeclaringClass().getModifiers()) ||
                Modifier.isFinal(field.getModifiers())) && !field.isAccessible()) {
            field.setAccessible(true);
        }
    }
}
