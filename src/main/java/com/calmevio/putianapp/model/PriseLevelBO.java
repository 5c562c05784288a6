/*
 * Holds one prize tier: its name, its priority and the prize it gives, all as strings.
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

/**
 * 类描述: 奖励等级
 */
public class PriseLevelBO implements Serializable {
    private static final long serialVersionUID = 5021977938976828384L;

    public String priseName;//奖励等级名称
    /**
     * Stored as a string, so comparing two priorities means parsing them first.
     */
    public String priseLevel;//奖励优先级
    public String priseMoney;//抽中的奖品
}
