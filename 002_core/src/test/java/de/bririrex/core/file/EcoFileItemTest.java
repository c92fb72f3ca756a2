package de.bririrex.core.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FileCleaningTracker;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EcoFileItemTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A page read back in the same JVM (as Wicket's page store does) holds a copy that shares the
	 * pooled file: the old instance's cleanup leaves it to the copy, whose cleanup deletes it.
	 */
	@Test
	public void copyKeepsTheSharedFileUntilItIsCleanedUpItself() throws Throwable {
		byte[] content = new byte[20000];
		Arrays.fill(content, (byte) 'x');
		File file = folder.newFile("Rechnung.pdf");
		Files.write(file.toPath(), content);
		EcoFileItem original = new EcoFileItem(file, (FileCleaningTracker) null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(original);
		}
		EcoFileItem copy;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy = (EcoFileItem) in.readObject();
		}
		original.finalize();
		assertArrayEquals(content, copy.getFileItem().get());
		copy.finalize();
		assertFalse(((DiskFileItem) copy.getFileItem()).getStoreLocation().exists());
	}
}
