package com.caltezo.entity;

/**
 * address.json 中的一个城市
 */
public class CityEntity {
}
