package app.chat;

/**
 * Supplies the settings and defaults for a stored container.
 */
interface ContainerStorage {
    ContainerSettings getSettings();

    ContainerDefaults getDefaults();
}
