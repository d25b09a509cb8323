package com.pelvivio.endurance.spectatorapp.model.pojo;

/**
 * A leaderboard division (GET event/{id}/division). The id is boxed: the "All" entry the app adds
 * itself has none, and a missing id means no division filter.
 */
public class DivisionsEntity {

    private Long id;
    private String name;

    /**
     * Only the name is set here. The id stays null, which means no division filter.
     */
    public DivisionsEntity(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
