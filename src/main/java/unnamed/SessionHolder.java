package unnamed;

/**
 * A search result reference: the referral to other servers that may hold more of the results.
 */
public interface SessionHolder extends Response
{
    AttributeSet2 getSession();

    void setSession( AttributeSet2 referral );
}
