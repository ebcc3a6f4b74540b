package unnamed;

/**
 * Click on one of the header rows above a list.
 */
public interface HeaderClickListener {
    void onClick();
}
