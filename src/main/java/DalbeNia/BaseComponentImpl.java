/*
 * Concrete subclass of BaseComponent that adds no members of its own.
 */
package DalbeNia;

class BaseComponentImpl extends BaseComponent {
}
