/*
 * Mirrors the product record field for field under the same capitalized JSON keys, but marks every
 * field with @Expose and widens ProductImage to Object. The getters and setters only store and
 * return values, and no conversion happens between this class and Product. Absent keys leave
 * fields null, including the boxed sequence number. Date-time values stay as the raw strings the
 * server sent.
 */
package model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseData {

    @SerializedName("Sequence")
    @Expose
    private Integer sequence;
    @SerializedName("Barcode")
    @Expose
    private String barcode;
    @SerializedName("Cat2")
    @Expose
    private String cat2;
    @SerializedName("ItemNo")
    @Expose
    private String itemNo;
    @SerializedName("ItemDes")
    @Expose
    private String itemDes;
    @SerializedName("Qrcode")
    @Expose
    private String qrcode;
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("FactoryType")
    @Expose
    private String factoryType;
    @SerializedName("FactoryNo")
    @Expose
    private String factoryNo;
    @SerializedName("FactoryOrderNo")
    @Expose
    private String factoryOrderNo;
    @SerializedName("FactoryClass")
    @Expose
    private String factoryClass;
    @SerializedName("FactoryMember")
    @Expose
    private String factoryMember;
    @SerializedName("ShippedDateTime")
    @Expose
    private String shippedDateTime;
    @SerializedName("FactoryDate")
    @Expose
    private String factoryDate;
    @SerializedName("FactoryOutDate")
    @Expose
    private String factoryOutDate;
    @SerializedName("CreatedDateTime")
    @Expose
    private String createdDateTime;
    @SerializedName("TechnicalManual")
    @Expose
    private String technicalManual;
    @SerializedName("Guide")
    @Expose
    private String guide;
    /**
     * Declared as Object so any JSON shape parses. Gson then stores a string as String, a number
     * as Double, an array as a List and an object as a Map, so readers must check the runtime type
     * before casting.
     */
    @SerializedName("ProductImage")
    @Expose
    private Object productImage;

    /**
     * Null when the JSON had no Sequence key, so unbox with care.
     */
    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCat2() {
        return cat2;
    }

    public void setCat2(String cat2) {
        this.cat2 = cat2;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getItemDes() {
        return itemDes;
    }

    public void setItemDes(String itemDes) {
        this.itemDes = itemDes;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFactoryType() {
        return factoryType;
    }

    public void setFactoryType(String factoryType) {
        this.factoryType = factoryType;
    }

    public String getFactoryNo() {
        return factoryNo;
    }

    public void setFactoryNo(String factoryNo) {
        this.factoryNo = factoryNo;
    }

    public String getFactoryOrderNo() {
        return factoryOrderNo;
    }

    public void setFactoryOrderNo(String factoryOrderNo) {
        this.factoryOrderNo = factoryOrderNo;
    }

    public String getFactoryClass() {
        return factoryClass;
    }

    public void setFactoryClass(String factoryClass) {
        this.factoryClass = factoryClass;
    }

    public String getFactoryMember() {
        return factoryMember;
    }

    public void setFactoryMember(String factoryMember) {
        this.factoryMember = factoryMember;
    }

    public String getShippedDateTime() {
        return shippedDateTime;
    }

    public void setShippedDateTime(String shippedDateTime) {
        this.shippedDateTime = shippedDateTime;
    }

    public String getFactoryDate() {
        return factoryDate;
    }

    public void setFactoryDate(String factoryDate) {
        this.factoryDate = factoryDate;
    }

    public String getFactoryOutDate() {
        return factoryOutDate;
    }

    public void setFactoryOutDate(String factoryOutDate) {
        this.factoryOutDate = factoryOutDate;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getTechnicalManual() {
        return technicalManual;
    }

    public void setTechnicalManual(String technicalManual) {
        this.technicalManual = technicalManual;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    /**
     * Returns whichever runtime type Gson chose for the ProductImage value, or null if the key was
     * absent or null.
     */
    public Object getProductImage() {
        return productImage;
    }

    public void setProductImage(Object productImage) {
        this.productImage = productImage;
    }

}
