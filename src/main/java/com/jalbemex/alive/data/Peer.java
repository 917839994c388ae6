/*
 * Another user reduced to an id, a name and a picture, held as a bean with an empty constructor,
 * getter/setter pairs and a constructor that sets all three.
 */
package com.jalbemex.alive.data;

/**
 * Another user as shown in peer lists and chats.
 */
public class Peer {

    private String id;
    private String name;
    private String img;

    public Peer() {
    }

    public Peer(String id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
