// Stand-in for the loader (NeoForge), written for this project: the values of a config, read from and saved to its file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public interface IConfigSpec {
    /** Takes the values of the loaded file, correcting invalid ones, and keeps the file for saving. */
    void acceptConfig(CommentedFileConfig file);
}
