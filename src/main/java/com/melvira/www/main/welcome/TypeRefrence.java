/*
 * Captures a generic type at runtime: an anonymous subclass such as new
 * TypeRefrence<List<String>>(){} makes getType return List<String>, read from its generic
 * superclass.
 */
package com.melvira.www.main.welcome;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeRefrence<T> {
    T t;
    //存储泛型参数的实际类型
    Type type ;

    /**
     * 通过匿名子类创建实例时，子类初始化会调用此构造方法，
     * 在这里从带泛型的父类中取出实际的类型参数
     */
    protected TypeRefrence(){
        //获得带有泛型的父类
        Type superClass = getClass().getGenericSuperclass();

        //取出第一个泛型参数的实际类型
        type = ((ParameterizedType)superClass).getActualTypeArguments()[0];
    }
    public Type getType(){
        return type;
    }
}
