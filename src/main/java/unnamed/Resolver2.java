package unnamed;

public interface Resolver2
{

    /**
     * Resolves the streams for the given element.
     * 
     * @param element element to resolve
     * @return the resolved streams
     * @throws ResolveException if resolving fails
     */
    public StreamBundle resolve(ClientSession element) throws ResolveException;
}
