package api;

/**
 * The resource a load hands to its listener.
 */
public interface ResEntrance extends Res {
}
