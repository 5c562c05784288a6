/*
 * Groups a list of games, a list of ads and a text string behind plain accessors; both lists stay
 * null until set, so callers check them before iterating.
 */
package com.calmevio.putianapp.model;

import java.util.List;

public class GameBO {
    private List<GameListBO> games_list;
    private List<AdBO> ad_list;
    private String games_text;

    public List<GameListBO> getGames_list() {
        return games_list;
    }

    public void setGames_list(List<GameListBO> games_list) {
        this.games_list = games_list;
    }

    public List<AdBO> getAd_list() {
        return ad_list;
    }

    public void setAd_list(List<AdBO> ad_list) {
        this.ad_list = ad_list;
    }

    public String getGames_text() {
        return games_text;
    }

    public void setGames_text(String games_text) {
        this.games_text = games_text;
    }
}
