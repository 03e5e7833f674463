/*
 * Turns a non-empty string into a Data Matrix barcode bitmap of a requested size. encode checks
 * the arguments, takes the symbol shape from the hints, encodes the text, looks up a symbol that
 * fits the encoded length, applies the high-level encoding for that symbol and places the bits
 * with DefaultPlacement. buildMatrix then wraps each data region in its solid and alternating edge
 * modules, and scaleMatrix enlarges the result by a whole-number factor and centres it.
 */
package barcode.encoder;

import app.bits.BitMatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import datamatrix.DefaultPlacement;
import datamatrix.HighLevelEncoder;
import datamatrix.SymbolInfo;
import datamatrix.SymbolShape;
import datamatrix.TextEncoder;

import matrix.ByteMatrix;

import java.util.Map;

public final class DataMatrixWriter implements Writer {
  /**
   * The factor is the largest whole multiple that fits both dimensions. Example: a 10x10 symbol
   * into 35x25 gives min(3, 2) = 2, a 20x20 image, and padding (35-20)/2 = 7 left and (25-20)/2 =
   * 2 top. If either requested dimension is below the symbol's, zero included, the factor is 1 and
   * the result is the symbol at its own size with no padding.
   */
  private static BitMatrix scaleMatrix(ByteMatrix matrix, int width, int height) {
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    int outputWidth = Math.max(width, matrixWidth);
    int outputHeight = Math.max(height, matrixHeight);
    int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
    int leftPadding = (outputWidth - matrixWidth * multiple) / 2;
    int topPadding = (outputHeight - matrixHeight * multiple) / 2;
    BitMatrix bitMatrix;
    if (height < matrixHeight || width < matrixWidth) {
      bitMatrix = new BitMatrix(matrixWidth, matrixHeight);
      leftPadding = 0;
      topPadding = 0;
    } else {
      bitMatrix = new BitMatrix(width, height);
    }
    bitMatrix.clear();

    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; ++inputY, outputY += multiple) {
      // Write the contents of this row of the ByteMatrix
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; ++inputX, outputX += multiple) {
        if (matrix.get(inputX, inputY) == 1) {
          bitMatrix.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return bitMatrix;
  }

  /**
   * Each vertical region adds a top and a bottom row and each horizontal region a left and a right
   * column, so a 12-wide data area in one region becomes 14 modules wide; the rows and columns
   * written must fit the ByteMatrix sized from getSymbolWidth and getSymbolHeight. matrixX and
   * matrixY are write positions in the full symbol, while x and y index data bits.
   */
  private static BitMatrix buildMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
    int symbolWidth = symbolInfo.getSymbolDataWidth();
    int symbolHeight = symbolInfo.getSymbolDataHeight();
    ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

    int matrixY = 0;

    for (int y = 0; y < symbolHeight; ++y) {
      int matrixX;
      // Fill the top edge with alternate 0 / 1
      if (y % (symbolHeight / symbolInfo.verticalRegions) == 0) {
        matrixX = 0;
        for (int x2 = 0; x2 < symbolInfo.getSymbolWidth(); ++x2) {
          matrix.set(matrixX, matrixY, x2 % 2 == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < symbolWidth; ++x) {
        // Fill the left edge with full 1
        if (x % (symbolWidth / symbolInfo.horizontalRegions) == 0) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.set(matrixX, matrixY, placement.getBit(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if (x % (symbolWidth / symbolInfo.horizontalRegions) == symbolWidth / symbolInfo.horizontalRegions - 1) {
          // The right edge alternates by data row, set on even y.
          matrix.set(matrixX, matrixY, y % 2 == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if (y % (symbolHeight / symbolInfo.verticalRegions) == symbolHeight / symbolInfo.verticalRegions - 1) {
        matrixX = 0;
        for (int x2 = 0; x2 < symbolInfo.getSymbolWidth(); ++x2) {
          matrix.set(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }
    return scaleMatrix(matrix, width, height);
  }

  @Override
  public BitMatrix encode(String str, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
    if (str.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }
    if (format != BarcodeFormat.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }
    // Zero width or height passes and yields the symbol at one pixel per module.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
    }
    // Without hints or a shape hint, FORCE_NONE is used; a hint value of another type fails the
    // cast with ClassCastException.
    SymbolShape shape = SymbolShape.FORCE_NONE;
    if (hints != null) {
      SymbolShape symbolShape = (SymbolShape) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
      if (symbolShape != null) {
        shape = symbolShape;
      }
    }
    String encoded = TextEncoder.encodeText(str, shape, null, null);
    // The symbol is chosen from the length after the first encoding pass, then handed to the
    // second pass.
    SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, null, null, true);
    encoded = HighLevelEncoder.encodeHighLevel(encoded, symbolInfo);
    int symbolWidth = symbolInfo.getSymbolDataWidth();
    DefaultPlacement placement = new DefaultPlacement(encoded, symbolWidth,
            symbolInfo.getSymbolDataHeight());
    placement.place();
    return buildMatrix(placement, symbolInfo, width, height);
  }

}
