/*
 * Describes one game entry in GameBO's list: id, logo, name, description, module number, a paid
 * flag and link settings. Each field has a plain getter and setter that store and return the value
 * unchanged.
 */
package com.calmevio.putianapp.model;

public class GameListBO {
    private int games_id;
    private String games_logo;
    private String games_name;
    private String games_desc;
    private int games_module;
    /**
     * Plain int flag; the setter stores whatever it is given, so values other than 0 and 1 pass
     * through unchanged.
     */
    private int is_limit;//0:免费，1：付费

    /**
     * Kept as a String while relation_id is an int; the two are separate fields and nothing here
     * keeps them in step.
     */
    private String uri;// 关联ID

    /**
     * The setter accepts any int, so values outside the three listed pass through unchanged to
     * whatever reads them.
     */
    private int relation_type; // 链接类型（1-认证，2-粉丝等级，3-自定义链接）   int
    private int relation_id;  // 关联id  int
    private String link_title;

    public int getGames_id() {
        return games_id;
    }

    public void setGames_id(int games_id) {
        this.games_id = games_id;
    }

    public String getGames_logo() {
        return games_logo;
    }

    public void setGames_logo(String games_logo) {
        this.games_logo = games_logo;
    }

    public String getGames_name() {
        return games_name;
    }

    public void setGames_name(String games_name) {
        this.games_name = games_name;
    }

    public String getGames_desc() {
        return games_desc;
    }

    public void setGames_desc(String games_desc) {
        this.games_desc = games_desc;
    }

    public int getGames_module() {
        return games_module;
    }

    public void setGames_module(int games_module) {
        this.games_module = games_module;
    }

    public int getIs_limit() {
        return is_limit;
    }

    public void setIs_limit(int is_limit) {
        this.is_limit = is_limit;
    }

    public int getRelation_type() {
        return relation_type;
    }

    public void setRelation_type(int relation_type) {
        this.relation_type = relation_type;
    }

    public int getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(int relation_id) {
        this.relation_id = relation_id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getLink_title() {
        return link_title;
    }

    public void setLink_title(String link_title) {
        this.link_title = link_title;
    }
}
