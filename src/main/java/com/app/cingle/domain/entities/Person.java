/*
 * Gson-mapped profile of a user, with Spanish JSON keys such as nombre, edad, sexo and trabajo
 * mapped onto fields. Most accessors return the raw field. Two of them convert stored text when
 * read: getDistance parses the distancia string into a double, and isLastLocation turns the
 * last_location string into a boolean. Nested Pivot, Mutual and PictureFull objects are
 * deserialized in the same pass.
 */
package com.app.cingle.domain.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Person {

    /**
     * Age arrives as text, and getAge returns it without parsing.
     */
    @SerializedName("edad")
    @Expose
    private String edad;
    @SerializedName("picture")
    @Expose
    private String picture;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("nombre")
    @Expose
    private String name;
    @SerializedName("sexo")
    @Expose
    private String sexo;
    @SerializedName("idfacebook")
    @Expose
    private String idfacebook;
    @SerializedName("trabajo")
    @Expose
    private String trabajo;
    @SerializedName("hasLike")
    @Expose
    private Boolean hasLike;
    /**
     * Kept as the raw string; getDistance converts it again on every call.
     */
    @SerializedName("distancia")
    @Expose
    private String distance;
    @SerializedName("pivot")
    @Expose
    private Pivot pivot;
    @SerializedName("looking_for")
    @Expose
    private String lookingFor;
    @SerializedName("sendShot")
    @Expose
    private Boolean sendShot;
    /**
     * Primitive, unlike hasLike and sendShot, so it reads false instead of null when the key is
     * missing.
     */
    @SerializedName("hasCheers")
    @Expose
    private boolean hasCheers;
    @SerializedName("mutual")
    @Expose
    private Mutual mutual;
    /**
     * Kept as text; isLastLocation compares it with "1" on each call.
     */
    @SerializedName("last_location")
    @Expose
    private String lastLocation;
    @SerializedName("picturefull")
    @Expose
    private PictureFull picturefull;

    /**
     * @return The picture
     */
    public String getPicture() {
        return picture;
    }

    /**
     * @param picture The picture
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * @return The trabajo
     */
    public String getWork() {
        return trabajo;
    }

    /**
     * @param trabajo The trabajo
     */
    public void setWork(String trabajo) {
        this.trabajo = trabajo;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setNombre(String name) {
        this.name = name;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The sexo
     */
    public String getGender() {
        return sexo;
    }

    /**
     * @param sexo The sexo
     */
    public void setGender(String sexo) {
        this.sexo = sexo;
    }

    /**
     * @return The edad
     */
    public String getAge() {
        return edad;
    }

    /**
     * @param edad The edad
     */
    public void setAge(String edad) {
        this.edad = edad;
    }

    /**
     * @return The idfacebook
     */
    public String getIdfacebook() {
        return idfacebook;
    }

    /**
     * @param idfacebook The idfacebook
     */
    public void setIdfacebook(String idfacebook) {
        this.idfacebook = idfacebook;
    }

    /**
     * @return The mutual
     */
    public Mutual getMutual() {
        return mutual;
    }

    /**
     * @param mutual The mutual
     */
    public void setMutual(Mutual mutual) {
        this.mutual = mutual;
    }


    public Pivot getPivot() {
        return pivot;
    }

    public void setPivot(Pivot pivot) {
        this.pivot = pivot;
    }

    public Boolean getHasLike() {
        return hasLike;
    }

    public void setHasLike(Boolean hasLike) {
        this.hasLike = hasLike;
    }

    public Boolean getSendShot() {
        return sendShot;
    }

    public void setSendShot(Boolean sendShot) {
        this.sendShot = sendShot;
    }

    /**
     * Writes the same field as setNombre, so either setter changes what getName returns.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(String lookingFor) {
        this.lookingFor = lookingFor;
    }

    public boolean isHasCheers() {
        return hasCheers;
    }

    public void setHasCheers(boolean hasCheers) {
        this.hasCheers = hasCheers;
    }

    /**
     * Replaces every comma with a dot before parsing, so a comma decimal separator works: "2,75"
     * becomes "2.75" and returns 2.75. Text with a thousands comma such as "1,234.5" becomes
     * "1.234.5" and throws NumberFormatException. A null distance throws NullPointerException.
     */
    public double getDistance() {
        return Double.parseDouble(distance.replace(",", "."));
    }

    /**
     * True only when the text is exactly "1"; "0", "true" or " 1" all give false. A null field
     * throws NullPointerException because equals is called on it.
     */
    public boolean isLastLocation() {
        return lastLocation.equals("1");
    }

    public PictureFull getPicturefull() {
        return picturefull;
    }

    public void setPicturefull(PictureFull picturefull) {
        this.picturefull = picturefull;
    }


}
