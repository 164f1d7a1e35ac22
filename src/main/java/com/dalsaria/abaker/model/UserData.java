/*
 * Holds thirteen strings of personal and company data. Gson maps them to and from JSON using the
 * keys in @SerializedName, and the Parcel methods copy them field by field. A parcel stores values
 * without names, so writeToParcel and the Parcel constructor are the two places whose order must
 * always match.
 */
package com.dalsaria.abaker.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account's personal data, as read from and sent back to the server. Parcelable so it can be
 * handed to PersonalDataActivity in an intent; the fields are written and read in one fixed order.
 */
public class UserData implements Parcelable {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("surname")
    @Expose
    private String surname;
    @SerializedName("nip")
    @Expose
    private String nip;
    @SerializedName("companyName")
    @Expose
    private String companyName;
    @SerializedName("companyAddress")
    @Expose
    private String companyAddress;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("houseNumber")
    @Expose
    private String houseNumber;
    @SerializedName("apartmentNumber")
    @Expose
    private String apartmentNumber;
    @SerializedName("zipCode")
    @Expose
    private String zipCode;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("mail")
    @Expose
    private String mail;
    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Takes every field in declaration order. All thirteen parameters are Strings, so swapping two
     * arguments, for example street and city, still compiles but stores each value in the other's
     * field.
     */
    public UserData(String id, String name, String surname, String nip,
                    String companyName, String companyAddress, String street, String houseNumber,
                    String apartmentNumber, String zipCode, String city, String mail, String phone) {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.nip = nip;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
        this.street = street;
        this.houseNumber = houseNumber;
        this.apartmentNumber = apartmentNumber;
        this.zipCode = zipCode;
        this.city = city;
        this.mail = mail;
        this.phone = phone;
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. A new field has to go at
     * the same position in both methods. Otherwise every later field receives its neighbour's
     * value: reading city before zipCode here would put the zip code into city.
     */
    protected UserData(Parcel in) {
        id = in.readString();
        name = in.readString();
        surname = in.readString();
        nip = in.readString();
        companyName = in.readString();
        companyAddress = in.readString();
        street = in.readString();
        houseNumber = in.readString();
        apartmentNumber = in.readString();
        zipCode = in.readString();
        city = in.readString();
        mail = in.readString();
        phone = in.readString();
    }

    /**
     * The platform calls this to rebuild a UserData from a parcel through the protected
     * constructor, and to create typed arrays when a parcel carries several of them.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString also records null, so a missing field comes back as null from readString without
     * shifting the fields after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(nip);
        dest.writeString(companyName);
        dest.writeString(companyAddress);
        dest.writeString(street);
        dest.writeString(houseNumber);
        dest.writeString(apartmentNumber);
        dest.writeString(zipCode);
        dest.writeString(city);
        dest.writeString(mail);
        dest.writeString(phone);
    }

    /**
     * id has no setter, so it keeps the value given at construction or by Gson.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * name, surname, mail and phone are the only fields with setters. Every other field keeps the
     * value it was built or parsed with.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getNip() {
        return nip;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getStreet() {
        return street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getApartmentNumber() {
        return apartmentNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
