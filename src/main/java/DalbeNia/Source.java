package DalbeNia;

/**
 * Where a BaseDecoder takes its data from.
 */
interface Source {
}
