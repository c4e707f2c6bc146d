/*
 * Represents a substring assertion on one attribute as an optional initial part, an ordered list
 * of middle parts and an optional final part. Equality, hashing, cloning and rendering all combine
 * these three parts with the superclass's own state, so they stay consistent when parts change
 * through the setters or addAny. toString builds a parenthesized filter text with '*' between the
 * parts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SubstringFilter extends AttributeFilter
    {

    /**
     * creates a substring filter
     *
     * @param attribute the attribute type
     */
    public SubstringFilter( String attribute )
        {
        super( attribute, AssertionType.SUBSTRING );
        // Starts with an empty, mutable list so that addAny works without a null check.
        anyValues = new ArrayList<String>( 2 );
        finalValue = null;
        initialValue = null;
        }

    public String initialValue;
    /**
     * the any components of the substring
     */
    public List<String> anyValues;
    /**
     * the final component of the substring
     */
    public String finalValue;


    /**
     * Adds a substring filter component to the list of any strings
     *
     * @param anyString
     */
    public void addAny( String anyString )
        {
        anyValues.add( anyString );
        }


    /**
     * Compares initial, middle and final values, with two nulls counting as equal, then defers to the
     * superclass.
     */
    public boolean equals( Object obj )
        {
        if ( obj == this )
            {
            return true;
            }

        if ( ( obj == null ) || ( !( obj instanceof SubstringFilter ) ) )
            {
            return false;
            }

        SubstringFilter sf = ( ( SubstringFilter ) obj );
        if ( initialValue == null )
            {
            if ( sf.initialValue != null )
                {
                return false;
                }
            }
        else if ( !initialValue.equals( sf.initialValue ) )
            {
            return false;
            }

        if ( finalValue == null )
            {
            if ( sf.finalValue != null )
                {
                return false;
                }
            }
        else if ( !finalValue.equals( sf.finalValue ) )
            {
            return false;
            }

        // List equality is order-sensitive, so ["a","b"] and ["b","a"] do not match.
        if ( ( anyValues == null ) ? ( sf.anyValues != null ) : !anyValues.equals( sf.anyValues ) )
            {
            return false;
            }

        // Superclass state is checked last, only after every substring part matches.
        return super.equals( obj );
        }

    public final List<String> getAny()
        {
        // Returns the live list, so changes made through it alter this filter's equality and hash.
        return anyValues;
        }


    public int hashCode()
        {
        // Mixes in the same fields that equals compares, in the same order; a null element in
        // anyValues would throw here.
        int h = ( 629 + super.hashCode() ) * 17 + ( initialValue != null ? initialValue.hashCode() : 0 );
        if ( anyValues != null )
            {
            for ( String s : anyValues )
                {
                h = h * 17 + s.hashCode();
                }
            }
        h = h * 17 + ( finalValue != null ? finalValue.hashCode() : 0 );
        return h;
        }


    /**
     * Gets the final component of this substring.
     *
     * @return final substring component value.
     */
    public final String getFinal()
        {
        return finalValue;
        }


    /**
     * Gets the initial component of this substring.
     *
     * @return initial substring component value.
     */
    public final String getInitial()
        {
        return initialValue;
        }

    /**
     * set the final component of the substring
     *
     * @param finalString
     */
    public void setFinal( String finalString )
        {
        finalValue = finalString;
        }


    public void setInitial( String initialString )
        {
        initialValue = initialString;
        }

    public String toString()
        {
        StringBuilder sb = new StringBuilder();
        sb.append( '(' );
        // Example: attribute cn, initial "ab", any ["c"] and final "d" give "(cn=ab*c*d", then the
        // superclass text and ")". With no initial part the text starts "(cn=*".
        sb.append( attribute );
        sb.append( '=' );
        if ( initialValue != null )
            {
            sb.append( FilterComponent.escapeValue( new CachedStringValue( initialValue ) ) );
            sb.append( '*' );
            }
        else
            {
            sb.append( '*' );
            }

        if ( anyValues != null )
            {
            for ( String anyValue : anyValues )
                {
                sb.append( FilterComponent.escapeValue( new CachedStringValue( anyValue ) ) );
                sb.append( '*' );
                }
            }

        // No '*' follows the final part, so when the final part is missing the value text ends in
        // '*'.
        if ( finalValue != null )
            {
            sb.append( FilterComponent.escapeValue( new CachedStringValue( finalValue ) ) );
            }

        sb.append( super.toString() );
        sb.append( ')' );
        return sb.toString();
        }

    public Traversable clone()
        {
        // The any list is copied, so adding to the clone's list does not change this filter; the
        // strings themselves are shared.
        SubstringFilter cloned = ( SubstringFilter ) super.clone();
        if ( anyValues != null )
            {
            cloned.anyValues = new ArrayList<String>();
            for ( String anyValue : anyValues )
                {
                cloned.anyValues.add( anyValue );
                }
            }

        return cloned;
        }


    /**
     * Keeps the caller's list rather than copying it, so later changes to that list show up in
     * this filter. A null list skips the any loops in hashCode, toString and clone.
     */
    public SubstringFilter( List<String> p_any, String type, String initial, final String aFinal )
        {
        super( type, AssertionType.SUBSTRING );
        anyValues = p_any;
        this.finalValue = aFinal;
        this.initialValue = initial;
        }


    }
