package com.ellelia.jtest.parser.service;

import com.google.common.base.Optional;
import com.google.common.io.Files;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.util.ConfiguredBOMInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;

import org.apache.commons.io.IOUtils;

/**
 * Class contains helper methods used for parsing.
 *
 */
public final class ParserUtils implements IJtestLogger {

  /**
   * Default encoding used when no encoding is given.
   */
  private static final String DEFAULT_ENCODING = "UTF-8";

  /**
   * Method get content of file represented by {@link File} and returns it.
   * @param file {@link File} that will be readed
   * @param parserPreferences preferences defining how the BOM is handled
   * @param encoding used for parsing {@link File}.
   * @return Content of file represented by {@code file}
   * @throws IOException is thrown in case of failure during reading {@code file}
   */
  public static char[] readFile(@Nonnull final File file, IParserPreferences parserPreferences, final Optional<String> encoding) throws IOException {

    String sContent = null;
    try (ConfiguredBOMInputStream bomInputStream = new ConfiguredBOMInputStream(new FileInputStream(file))) {
      String parserBomProperty = parserPreferences.getContext().getPreferences().getProperty("jtest.parser.bom", "default");
      switch (parserBomProperty) {
        case "remove":
          if(bomInputStream.hasBOM()) {
            sContent = IOUtils.toString(bomInputStream, Charset.forName(encoding.or(DEFAULT_ENCODING)));
            StaticLogger.debug("File " + file.getAbsolutePath() + " has BOM. This marker is removed by BOMInputStream.");
          }
          break;
        case "recognize":
          if(bomInputStream.hasBOM()) {
            sContent = IOUtils.toString(bomInputStream, Charset.forName(bomInputStream.getBOMCharsetName()));
            StaticLogger.debug("File " + file.getAbsolutePath() + " has BOM and this marker is different than source folder encoding defined in JSON file.");
          }
          break;
      }
    }
    if (sContent == null) {
      sContent = Files.toString(file, Charset.forName(encoding.or(DEFAULT_ENCODING)));
    }
    return sContent.toCharArray();
  }
}
