package com.pelvivio.endurance.spectatorapp.model.pojo;

import java.util.List;

/**
 * A route of the event (GET event/{id}/routes) with its divisions and its timing locations
 * (splits), which the leaderboard shows one page each.
 */
public class RoutesEntity {

    private long routeId;
    private String name;
    /**
     * The getters return these lists themselves, not copies. They are null when the answer leaves
     * them out.
     */
    private List<DivisionsEntity> divisions;
    private List<LocationsEntity> locations;

    public long getRouteId() {
        return routeId;
    }

    public String getName() {
        return name;
    }

    public List<DivisionsEntity> getDivisions() {
        return divisions;
    }

    public List<LocationsEntity> getLocations() {
        return locations;
    }

    /**
     * One timing location of a route: the same record as a participant's split (id, name,
     * sequence, stage), which getRouteLocations also answers with. Serializable through it, as a
     * leaderboard page gets its split in its arguments.
     */
    public static class LocationsEntity extends ParticipantEntity.SplitsEntity {

        /**
         * Each serializable class has its own version id, so this one does not have to match
         * SplitsEntity's.
         */
        private static final long serialVersionUID = 1L;
    }
}
