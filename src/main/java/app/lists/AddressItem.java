/*
 * Holds one postal address record as a mutable bean: contact details (name, family, mobile, phone,
 * email), location text (province, city, district, street, plaque, unit, landmark, postal code,
 * details, note) and a title. Every field starts as null, and the class does no validation,
 * formatting or parsing. Callers fill it through setters and read it back through getters.
 * Coordinates and the province, city and neighborhood ids are stored as strings exactly as given.
 * lat, lon, neighborhoodId, floor, provinceId and cityId have setters but no getters in this
 * class.
 */
package app.lists;

public class AddressItem {
    private String id;
    private String family;
    private String mobile;
    private String address;
    private String postalCode;
    /**
     * Boxed Boolean, so it stays null until setSelected is called; a caller that unboxes it into a
     * boolean before then gets a NullPointerException.
     */
    private Boolean selected;
    private String province;
    private String city;
    private String phone;
    private String name;
    private String email;
    private String street,plaque,district,landmark,unit,details,note;
    /**
     * Latitude and longitude are kept as text, so any numeric check or conversion happens outside
     * this class; an empty or malformed value is stored unchanged.
     */
    private String lat, lon, neighborhoodId, title, floor, provinceId, cityId;

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored object as is, which may be null; Boolean.TRUE.equals(getSelected())
     * treats null as not selected.
     */
    public Boolean getSelected() {

        return selected;
    }

    public String getStreet() {
        return street;
    }

    public String getPlaque() {
        return plaque;
    }

    public String getDistrict() {
        return district;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getUnit() {
        return unit;
    }

    public String getDetails() {
        return details;
    }

    public String getNote() {
        return note;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getFamily() {
        return family;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPlaque(String plaque) {
        this.plaque = plaque;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setNeighborhoodId(String neighborhoodId) {
        this.neighborhoodId = neighborhoodId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
