/*
 * Runs a stored-data version upgrade as a progress-tracked task. Subclasses fill updateList,
 * ordered oldest to latest, and updateMap, from each version to the next, in fillUpdateData;
 * initialize must run before startVersionUpdate because the latest version is the list's last
 * element. startVersionUpdate reads every property, then checks the stored version, seeding data
 * when it is the initial one, and applies update for each step up to the latest, one transaction
 * per step. The outcome is reported through the inherited finished flag, exception fields and user
 * log.
 */
package de.bririrex.core.versionupdate;

import de.bririrex.core.dataaccess.EcoDataAccessController;
import de.bririrex.core.dataaccess.EcoTransaction;
import de.bririrex.core.property.EcoProperty;
import de.bririrex.core.property.EcoPropertyProvider;
import de.bririrex.core.property.exception.EcoPropertyException;
import de.bririrex.core.support.EcoProgressController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EcoVersionUpdateController extends EcoProgressController {

	private static Logger logger = LoggerFactory
			.getLogger(EcoVersionUpdateController.class);

	/**
	 * User log keys; failure keys for init data and properties carry the exception message after
	 * the delimiter, and updatingFromTo carries both versions.
	 */
	public final static String LOG_ENTRY_INIT_DATA = "initData";
	public final static String LOG_ENTRY_INIT_DATA_DONE = "initDataDone";
	public final static String LOG_ENTRY_INIT_DATA_FAILED = "initDataFailed";

	public final static String LOG_ENTRY_CHECK_PROPERTIES = "checkProperties";
	public final static String LOG_ENTRY_CHECK_PROPERTIES_DONE = "checkPropertiesDone";
	public final static String LOG_ENTRY_CHECK_PROPERTIES_FAILED = "checkPropertiesFailed";

	public final static String LOG_ENTRY_CHECK_UPDATE_NECESSARY = "checkUpdateNecessary";
	public final static String LOG_ENTRY_CHECK_UPDATE_NECESSARY_FAILED = "checkUpdateNecessaryFailed";
	public final static String LOG_ENTRY_UPDATE_NOT_NECESSARY = "updateNotNecessary";
	public final static String LOG_ENTRY_UPDATE_FAILED = "updateFailed";
	public final static String LOG_ENTRY_UPDATING_FROM_TO = "updatingFromTo";
	public final static String LOG_ENTRY_UPDATE_SUCCESSFUL = "updateFromToSuccessful";

	public final static String LOG_ENTRY_UPDATE_BACKUP_DATA = "updateBackupData";

	public final static int BACKUP_RESTORE_SLEEP_DURATION = 100;

	/**
	 * Maps a version to the version its update step produces.
	 */
	protected Map<String, String> updateMap;
	/**
	 * Ordered versions whose last element counts as the latest; it must be non-empty before any
	 * check runs.
	 */
	protected List<String> updateList;

	/**
	 * Versions before the stored start version, collected by isVersionUpdateNecessary and removed
	 * from the step list.
	 */
	private Set<String> versionSetToSkip = new HashSet<String>();

	private boolean isUpdateNecessary = false;
	private String currentUpdateVersion = null;
	private boolean isInitializing = true;
	private boolean updateDone = false;

	protected abstract EcoDataAccessController getEcoDataAccessController();

	public boolean isInitializing() {
		return this.isInitializing;
	}

	public void setInitializing(boolean isInitializing) {
		this.isInitializing = isInitializing;
	}

	public boolean updateDone() {
		return this.updateDone;
	}

	public String getCurrentUpdateVersion() {
		return this.currentUpdateVersion;
	}

	public Map<String, String> getUpdateMap() {
		return updateMap;
	}

	private boolean isLatestVersion(String version) {
		return getLatestVersion().equals(version);
	}

	private String getLatestVersion() {
		return updateList.get(updateList.size() - 1);
	}

	protected void afterVersionCheck() throws Exception {
	};

	protected void initializeDataFinallyCallback() throws Exception {
	};

	protected abstract void initializeData() throws Exception;

	protected abstract boolean isInitialVersion(String version);

	/**
	 * Returns whether steps remain between the stored version and the latest, seeding data first
	 * when the stored version is the initial one.
	 */
	protected boolean isVersionUpdateNecessary() throws Exception {
		getLogger().info("Checking if update is necessary ...");

		this.resetProgress(true);
		boolean isNecessary = false;

		EcoTransaction transaction;
		String currentVersion = getEcoDataAccessController()
				.readCurrentVersion();

		String startVersion;
		// Seeding writes the data and stamps the latest version in one transaction, so a fresh
		// store skips all update steps; on failure the transaction is rolled back and the
		// exception rethrown.
		if (isInitialVersion(currentVersion)) {
			transaction = null;
			try {
				addUserLogInfo(LOG_ENTRY_INIT_DATA);
				transaction = getEcoDataAccessController().beginTransaction();
				initializeData();

				String latestVersion = getLatestVersion();
				startVersion = latestVersion;
				getEcoDataAccessController().updateVersion(latestVersion);
				transaction.commit();
				addUserLogSuccess(LOG_ENTRY_INIT_DATA_DONE);
			} catch (Exception e) {
				addUserLogError(LOG_ENTRY_INIT_DATA_FAILED + LOG_ENTRY_PARAMETER_DELIMITER + e.getMessage());
				logger.warn(e.getMessage());
				if (transaction != null) {
					transaction.rollback();
				}
				throw e;
			} finally {
				// Runs on success and failure alike, so finished is set true even though
				// startVersionUpdate continues afterwards.
				setFinished(true);
				initializeDataFinallyCallback();
			}
		} else {
			startVersion = getEcoDataAccessController().readCurrentVersion();
		}

		afterVersionCheck();
		setInitializing(false);

		if (isLatestVersion(startVersion)) {
			getLogger().info("Latest version installed");
		} else {
			List<String> newUpdateList = new ArrayList<String>();
			boolean addToList = false;
			// Versions before startVersion go to the skip set and those from startVersion on to
			// the new list; with list 1.0, 1.1, 1.2 and start 1.1, 1.0 is skipped and the result
			// is true. A start version absent from the list skips every entry and yields false.
			for (String fromVersion : updateList) {
				if (fromVersion.equals(startVersion)) {
					addToList = true;
				}
				if (addToList) {
					newUpdateList.add(fromVersion);
				} else {
					versionSetToSkip.add(fromVersion);
				}
			}
			isNecessary = !newUpdateList.isEmpty();
			isUpdateNecessary = isNecessary;
		}
		return isNecessary;
	}

	/**
	 * Sets progress to one unit per property; any EcoPropertyException from a lookup ends the loop
	 * and propagates. An empty map leaves progress at 0 of 0, which getProgress reports as 0.
	 */
	private void checkProperties() throws EcoPropertyException {
		Map<String, EcoProperty> propertyMap = EcoPropertyProvider
				.getPropertyMap();
		this.resetProgress(true);
		this.progressMax = (long) propertyMap.size();
		this.currentProgress = 0L;

		for (String propertyName : propertyMap.keySet()) {
			EcoPropertyProvider.getProperty(propertyName);
			this.currentProgress++;
		}
	}

	/**
	 * Errors are stored in exceptionOccured and thrownException instead of being thrown, and each
	 * later phase runs only if no earlier one failed.
	 */
	public void startVersionUpdate() {
		setFinished(false);
		exceptionOccured = false;

		EcoTransaction transaction = null;

		updateDone = false;

		try {
			addUserLogInfo(LOG_ENTRY_CHECK_PROPERTIES);
			checkProperties();
			addUserLogInfo(LOG_ENTRY_CHECK_PROPERTIES_DONE);
		} catch (Exception e) {
			addUserLogError(LOG_ENTRY_CHECK_PROPERTIES_FAILED + LOG_ENTRY_PARAMETER_DELIMITER + e.getMessage());
			exceptionOccured = true;
			thrownException = e;
			setFinished(true);
		}

		if (!exceptionOccured) {
			try {
				addUserLogInfo(LOG_ENTRY_CHECK_UPDATE_NECESSARY);
				isUpdateNecessary = isVersionUpdateNecessary();
			} catch (Exception e) {
				addUserLogError(LOG_ENTRY_CHECK_UPDATE_NECESSARY_FAILED);
				exceptionOccured = true;
				thrownException = e;
				setFinished(true);
			}
		}

		if (isUpdateNecessary == true && !exceptionOccured) {
			this.resetProgress(true);
			// Steps are the remaining versions minus the latest, which has no step; for list 1.0,
			// 1.1, 1.2 and start 1.1 only 1.1 runs, moving to updateMap's entry for 1.1.
			List<String> tmpUpdateList = new ArrayList<String>(updateList);
			tmpUpdateList.removeAll(versionSetToSkip);
			tmpUpdateList.remove(getLatestVersion());
			try {
				// Scales the counters per step: with two steps, if update raises currentProgress
				// to 100 of 100, getProgress gives 50 in the first step and 100 in the second.
				this.progressMaxMultiplicator = tmpUpdateList.size();
				this.currentProgressMultiplicator = 1;

				for (String fromVersion : tmpUpdateList) {
					String toVersion = updateMap.get(fromVersion);
					addUserLogInfo(LOG_ENTRY_UPDATING_FROM_TO + LOG_ENTRY_PARAMETER_DELIMITER + fromVersion + LOG_ENTRY_PARAMETER_DELIMITER + updateMap.get(fromVersion));
					try {
						transaction = getEcoDataAccessController()
								.beginTransaction();
						this.update(fromVersion);
						getEcoDataAccessController().updateVersion(toVersion);
						transaction.commit();

					} catch (Exception eUpdate) {
						if (transaction != null) {
							transaction.rollback();
						}
						try {
							this.rollbackCurrentVersion(fromVersion);
						} catch (Exception e) {
							getLogger().info(
									"Rollback of version " + fromVersion
											+ " failed!");
						}
						throw eUpdate;
					} finally {
						getEcoDataAccessController().afterTransaction();
					}
					addUserLogSuccess(LOG_ENTRY_UPDATE_SUCCESSFUL);
					this.currentProgressMultiplicator++;
				}
				setFinished(true);
				this.isUpdateNecessary = false;
				updateDone = true;
				// Final state is a fixed 100 percent: 100 of 100 with both multiplicators at 1.
				this.resetProgress(true);
				this.currentProgress = 100l;
			} catch (Exception e) {
				addUserLogError(LOG_ENTRY_UPDATE_FAILED);
				exceptionOccured = true;
				thrownException = e;
				setFinished(true);
			}
		} else {
			// Reached when no update is needed or an earlier phase failed; the not-necessary entry
			// is logged only in the first case.
			setFinished(true);
			if (!exceptionOccured) {
				addUserLogInfo(LOG_ENTRY_UPDATE_NOT_NECESSARY);
				getLogger().info("Update is not necessary");
			}
		}
	}

	public void initialize() throws Exception {
		fillUpdateData();
	}

	/**
	 * Also clears the update outcome flags; the update data and the skip set are left as they are.
	 */
	@Override
	public void reset() {
		super.reset();
		updateDone = false;
		isUpdateNecessary = false;
	}

	protected abstract void fillUpdateData();

	protected abstract void update(String version) throws Exception;

	protected abstract void rollbackCurrentVersion(String errorVersion)
			throws Exception;
}
