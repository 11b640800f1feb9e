/*
 * Gson-mapped link between two users. It holds the list of shared friends under amigos_comun, an
 * integer under mutual and a flag under are_friends. Instances are filled by deserialization and
 * read through the getters.
 */
package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Mutual {

    /**
     * Starts as an empty list, so a new instance returns an empty list until deserialization or
     * setAmigosComun assigns another value, which may be null.
     */
    @SerializedName("amigos_comun")
    @Expose
    private List<MutualFriends> mutualFriends = new ArrayList<>();
    @SerializedName("mutual")
    @Expose
    private Integer mutual;
    @SerializedName("are_friends")
    @Expose
    private Boolean areFriends;

    /**
     * @return The mutualFriends
     */
    public List<MutualFriends> getMutualFriends() {
        return mutualFriends;
    }

    /**
     * @param mutualFriends The mutualFriends
     */
    public void setAmigosComun(List<MutualFriends> mutualFriends) {
        this.mutualFriends = mutualFriends;
    }

    /**
     * @return The mutual
     */
    public Integer getMutual() {
        return mutual;
    }

    /**
     * @param mutual The mutual
     */
    public void setMutual(Integer mutual) {
        this.mutual = mutual;
    }

    /**
     * @return The areFriends
     */
    public Boolean getAreFriends() {
        return areFriends;
    }

    /**
     * @param areFriends The are_friends
     */
    public void setAreFriends(Boolean areFriends) {
        this.areFriends = areFriends;
    }

}
