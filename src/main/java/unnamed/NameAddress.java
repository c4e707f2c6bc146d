/*
 * Holds a display name and an email address and renders them as "name <email>".
 */
package unnamed;

public class NameAddress {
    public String name;
    public String email;

    public String getName() {
        return this.name;
    }

    public void setEmail(final String aEmail) {
        this.email = aEmail;
    }

    public void setName(final String aName) {
        this.name = aName;
    }

    @Override
    public String toString()
    {
        // A null name with an empty email gives "", a name alone gives "name " with a trailing
        // space, and an email alone gives "<email>" with no leading space.
        final StringBuffer buffer = new StringBuffer();
        if(this.name != null)buffer.append(this.name);
        if(buffer.length() > 0)buffer.append(" ");
        if(this.email != null && this.email.length() > 0){
            buffer.append("<" + this.email +">");
        }
        return buffer.toString();
    }
}
