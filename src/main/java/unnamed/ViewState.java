/*
 * Holds the four parts of an LDAP result in mutable fields with getters and setters. equals and
 * hashCode use all four, and toString renders them as an indented text block.
 */
package unnamed;

/**
 * The LDAPResult of a response: result code, matched DN, diagnostic message and referral.
 */
public class ViewState
{
    /**
     * A new result starts as SUCCESS, and the other three fields stay null until set.
     */
    public ResultCode resultCode = ResultCode.SUCCESS;
    public AttributeType matchedDn;
    public String diagnosticMessage;
    public AttributeSet2 referral;

    public ResultCode getResultCode()
    {
        return resultCode;
    }

    public void setResultCode( ResultCode resultCode )
    {
        this.resultCode = resultCode;
    }

    public AttributeType getMatchedDn()
    {
        return matchedDn;
    }

    public void setMatchedDn( AttributeType matchedDn )
    {
        this.matchedDn = matchedDn;
    }

    public String getDiagnosticMessage()
    {
        return diagnosticMessage;
    }

    public void setDiagnosticMessage( String diagnosticMessage )
    {
        this.diagnosticMessage = diagnosticMessage;
    }

    public AttributeSet2 getReferral()
    {
        return referral;
    }

    public void setReferral( AttributeSet2 referral )
    {
        this.referral = referral;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
        {
            return true;
        }

        if ( !( o instanceof ViewState ) )
        {
            return false;
        }

        ViewState other = ( ViewState ) o;

        // The result code is compared with ==. The other three use Objects.equals, so two nulls
        // count as equal.
        return ( getResultCode() == other.getResultCode() )
            && java.util.Objects.equals( getMatchedDn(), other.getMatchedDn() )
            && java.util.Objects.equals( getDiagnosticMessage(), other.getDiagnosticMessage() )
            && java.util.Objects.equals( getReferral(), other.getReferral() );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four values that equals compares, so equal results hash alike.
        return java.util.Objects.hash( getResultCode(), getMatchedDn(), getDiagnosticMessage(), getReferral() );
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "        Ldap Result\n" );
        sb.append( "            Result code : (" ).append( getResultCode() ).append( ")\n" );
        // A null matched DN or diagnostic message prints as empty quotes ('').
        sb.append( "            Matched Dn : '" ).append( getMatchedDn() == null ? "" : getMatchedDn() ).append( "'\n" );
        sb.append( "            Diagnostic message : '" ).append( getDiagnosticMessage() == null ? "" : getDiagnosticMessage() ).append( "'\n" );

        // The referral section appears only when a referral is set, and it is appended through its
        // own toString.
        if ( getReferral() != null )
        {
            sb.append( "            Referrals :\n" ).append( getReferral() );
        }

        return sb.toString();
    }
}
