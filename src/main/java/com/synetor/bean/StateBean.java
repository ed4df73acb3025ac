package com.synetor.bean;

/**
 * Holds a state's server id and its display name.
 */
public class StateBean {

    String stateId;
    String stateName;

    public StateBean(String stateId, String stateName) {
        this.stateId = stateId;
        this.stateName = stateName;
    }

    public String getStateId() {
        return stateId;
    }
}
