/*
 * Holds one address entry as plain strings (text, title, street address, province, city, a type
 * and FClass) plus a list of Coordinate points. The constructor hands each argument to its setter,
 * so values set at construction and later take the same path. Nothing is validated, and every
 * field accepts null.
 */
package ir.elvonor.consumer.classes;

import java.util.ArrayList;

public class Address {
    private String Text;
    private String Title;
    private String Address;
    private String Province;
    private String City;
    private String Type;
    private String FClass;
    /**
     * This is the caller's own list, not a copy. The setter and getter share that reference, so
     * edits made to it outside this object show up here.
     */
    private ArrayList<Coordinate> Coordinate;


    /**
     * All seven string arguments look alike to the compiler, so a swapped pair still compiles.
     * Keep the argument order matching the field order above.
     */
    public Address(String Text,
             String Title,
             String Address,
             String Province,
             String City,
             String Type,
             String FClass,
             ArrayList<Coordinate> Coordinate) {
        setText(Text);
        setTitle(Title);
        setAddress(Address);
        setProvince(Province);
        setCity(City);
        setType(Type);
        setFClass(FClass);
        setCoordinate(Coordinate);

    }



    public String getText() {
        return Text;
    }

    public void setText(String text) {
        this.Text = text;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        this.Address = address;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        this.Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getFClass() {
        return FClass;
    }

    public void setFClass(String fclass) {
        this.FClass = fclass;
    }

    public ArrayList<Coordinate> getCoordinate() {
        return Coordinate;
    }

    public void setCoordinate(ArrayList<Coordinate> coordinate) {
        this.Coordinate = coordinate;
    }
}
