/*
 * Holds the logged-in user's profile as ApiResponse.fromJson parses it from the answer's "user"
 * object. The dates stay as the server's strings, and the location is its own type, matching the
 * nested JSON object.
 */
package app.storage;

public class UserProfile {
    private String userName;
    private String email;
    private String phone;
    private Location location;
    private String registerDate;
    private String expireDate;

    public UserProfile(String userName, String email, String phone, Location location,
                       String registerDate, String expireDate) {
        this.userName = userName;
        this.email = email;
        this.phone = phone;
        this.location = location;
        this.registerDate = registerDate;
        this.expireDate = expireDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public Location getLocation() {
        return location;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /**
     * Static, so fromJson can build a Location before the UserProfile exists and pass it in. It
     * keeps only the country read from "location".
     */
    public static class Location {
        private String country;

        public Location(String country) {
            this.country = country;
        }

        public String getCountry() {
            return country;
        }
    }
}
