// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg: copies the "-i" input to the output file.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FFmpeg {
    public static int execute(String command) {
        String[] args = command.trim().split("\\s+");
        String input = null;
        for (int i = 0; i < args.length - 1; i++) if (args[i].equals("-i")) input = args[i + 1];
        if (input == null || args.length < 3) return 1;
        try {
            // Just copies; FFmpeg would run the command.
            Files.copy(new File(input).toPath(), new File(args[args.length - 1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }
}
