package cx.mmshelper.xml;

import cx.mmshelper.model.Subject;

import java.util.ArrayList;

/** Reads the subjects of a subject_list answer into the given list. */
public class SubjectListHandler extends ItemListHandler<Subject> {

	public SubjectListHandler(ArrayList<Subject> subjects) {
		super(subjects, "subject", Subject.class);
	}
}
