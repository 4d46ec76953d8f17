package unnamed;

/**
 *
 * Set of three indexes, each -1 until assigned.
 */
public final class IndexTriple {

    /**
     * An index still at -1 throws ArrayIndexOutOfBoundsException if used to index an array.
     */
    public int firstIndex = -1;
    
    public int secondIndex = -1;
    
    public int thirdIndex = -1;

}
