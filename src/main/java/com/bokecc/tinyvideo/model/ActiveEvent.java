package com.bokecc.tinyvideo.model;

/**
 * A theme activity the user has just started (its id, name and description), posted as a sticky
 * EventBus event so the start form can be filled again for the same activity.
 */
public class ActiveEvent {

    private String id;
    private String name;
    private String desc;

    public ActiveEvent(String id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
