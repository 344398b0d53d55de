package telbevik.net.app;

/**
 * The sub-categories of a category, as Cats shows them.
 */
public class Subcats extends Cats {
}
