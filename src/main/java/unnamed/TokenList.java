package unnamed;

/**
 * The template a {@link Token} is made from; a token reads nothing of it.
 */
public interface TokenList
{
}
