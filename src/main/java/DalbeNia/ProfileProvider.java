package DalbeNia;

import java.util.Vector;

/**
 * Profile values by name. readResponse takes the answer of the operation that holds them.
 */
interface ProfileProvider {
	FieldHandle forName(String names, boolean doesUse);

	String getProfile(String name, boolean remote) throws CoreException;

	Vector listProfiles(String pattern, boolean remote);

	void readResponse(ElementVisitor ctx, FieldHandle response) throws CoreException;
}
