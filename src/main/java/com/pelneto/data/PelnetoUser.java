/*
 * Plain holder of a user's identity strings and a register flag, each set only through its setter.
 */
package com.pelneto.data;

/**
 * A signed-in user of the older code, with the keys data.converters.PelnetoUserConverter reads and
 * writes.
 */
public class PelnetoUser
{
    private String network;
    private String nId;
    private String vId;
    private String uId;
    private String name;
    private String profImg;
    private String dispName;
    private String email;
    /**
     * Defaults to false until setRegister is called; isRegister is the boolean getter form.
     */
    private boolean register;

    public String getNetwork() { return network; }
    public void setNetwork(String network) { this.network = network; }
    /**
     * Accessors keep the field spelling, so nId gives getnId and setnId rather than getNId; the
     * same holds for vId and uId.
     */
    public String getnId() { return nId; }
    public void setnId(String nId) { this.nId = nId; }
    public String getvId() { return vId; }
    public void setvId(String vId) { this.vId = vId; }
    public String getuId() { return uId; }
    public void setuId(String uId) { this.uId = uId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getProfImg() { return profImg; }
    public void setProfImg(String profImg) { this.profImg = profImg; }
    public String getDispName() { return dispName; }
    public void setDispName(String dispName) { this.dispName = dispName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean isRegister() { return register; }
    public void setRegister(boolean register) { this.register = register; }
}
