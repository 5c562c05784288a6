/*
 * Holds one level string; setLevel returns this, so calls can chain, as in new
 * LevelNameBO().setLevel(v).
 */
package com.calmevio.putianapp.model;

import java.io.Serializable;

public class LevelNameBO implements Serializable {



    public String level;


    public String getLevel() {

        return level;
    }

    public LevelNameBO setLevel(String level) {
        this.level = level;


        return this;
    }

}
