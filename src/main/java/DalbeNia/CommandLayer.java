package DalbeNia;

/**
 * The engine's command layer a result belongs to; the host hands it in, and it declares nothing.
 */
public interface CommandLayer {
}
