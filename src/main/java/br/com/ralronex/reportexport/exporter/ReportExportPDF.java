/*
 * Builds a PDF report through an anonymous AbstractITextPdfView and can check whether a byte array
 * is a PDF with pages. build adds optional heading paragraphs from param, then one table with one
 * column per field: a blue header row, one row per lazily iterated item from writeItems, an
 * optional yellow sum row, and a footer with the generation time. Because all these cells go into
 * the same table, the header, data and sum cell counts must fit that column count.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModelField;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public final class ReportExportPDF {
	private ReportExportPDF() {
	}

	/**
	 * render gets an empty model plus the request and response held by param, while the anonymous
	 * subclass supplies the document body and title.
	 */
	public static void build(ReportViewData reportViewData, ReportParam param) throws Throwable {
		AbstractITextPdfView pdfView = new AbstractITextPdfView() {
			@Override
			protected void buildPdfDocument(Document document) throws Throwable {
				document.addCreationDate();
				if (param.getNomeEntidade() != null) {
					document.addAuthor(param.getNomeEntidade());
					document.add(new Paragraph(param.getNomeEntidade()));
				}

				if (param.getReportTitle() != null) {
					document.addTitle(param.getReportTitle());
					document.add(new Paragraph(param.getReportTitle()));
				}

				if (param.getReportSubTitle() != null) {
					document.add(new Paragraph(param.getReportSubTitle()));
				}

				// The notice depends on the item count and is added only when the call returns
				// text.
				if (param.getMaxRecordExcedido(reportViewData.getItems().size()) != null) {
					document.add(new Paragraph(param.getMaxRecordExcedido(reportViewData.getItems().size())));
				}

				PdfPTable table = new PdfPTable(reportViewData.getFields().size());
				table.setWidthPercentage(100.0f);
				// The widths array needs one entry per field, since iText rejects widths whose
				// length differs from the column count.
				table.setWidths(param.getWidthsFieldsPerc());
				table.setSpacingBefore(10);

				// define font for table header row
				Font font = FontFactory.getFont("Helvetica");
				font.setColor(Color.WHITE);
				// A size of zero or below keeps the default size, and the row, sum and footer
				// fonts follow the same rule.
				if (param.getFontSize() > 0)
					font.setSize(param.getFontSize());

				// define table header cell
				PdfPCell cellHeader = new PdfPCell();
				cellHeader.setBackgroundColor(Color.BLUE);
				cellHeader.setPadding(5);

				// write table header fields
				for (String item : reportViewData.getHeaderFields()) {
					cellHeader.setPhrase(new Phrase(item, font));
					table.addCell(cellHeader);
				}

				// linha de registros
				Font fontRow = FontFactory.getFont("Helvetica");
				if (param.getFontSize() > 0)
					fontRow.setSize(param.getFontSize());

				writeItems(fontRow, table, reportViewData.getLazyItems(), reportViewData.getFields());

				// sumarizadores em linha
				if (param.getSumFields() != null) {
					PdfPCell cellSum = new PdfPCell();
					cellSum.setBackgroundColor(Color.YELLOW);
					Font fontSum = FontFactory.getFont("Helvetica");
					fontSum.setColor(Color.BLACK);
					if (param.getFontSize() > 0)
						fontSum.setSize(param.getFontSize());

					// write sum fields
					for (String item : reportViewData.getSumFieldsValue()) {
						cellSum.setPhrase(new Phrase(ReportParam.setMask("BigDecimal", item), fontSum));
						cellSum.setHorizontalAlignment(Element.ALIGN_RIGHT);
						table.addCell(cellSum);
					}
				}
				document.add(table);

				// rodape
				Font fontRodape = FontFactory.getFont("Helvetica");
				fontRodape.setColor(Color.BLACK);
				if (param.getFontSize() > 0)
					fontRodape.setSize(param.getFontSize());
				document.add(new Paragraph(param.horaGeracao(), fontRodape));

			}

			@Override
			protected String getReportTitle() {
				// A null or blank title falls back to "Relatório".
				return StringUtils.firstNonBlank(param.getReportTitle(), "Relatório");
			}
		};
		pdfView.render(new HashMap<>(), param.getRequest(), param.getResponse());

	}

	@SneakyThrows
	private static void writeItems(Font fontRow, PdfPTable table, Iterable<?> lazyItems,
			List<MetaModelField> metaModelFields) {

		for (Object obj : lazyItems) {
			for (MetaModelField field : metaModelFields) {
				Object item = ReportViewData.getFieldValue(field, obj);
				// A null value becomes an empty string, which is still passed through setMask.
				String val = "";
				if (item != null)
					val = item.toString();

				PdfPCell cell = new PdfPCell();
				// Non-String types are right aligned, and LocalDate and LocalDateTime then
				// override that to centered.
				if (!"String".equals(field.getDataType()))
					cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				if ("LocalDate".equals(field.getDataType()))
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				if ("LocalDateTime".equals(field.getDataType()))
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
				cell.setPhrase(new Phrase(ReportParam.setMask(field.getDataType(), val), fontRow));

				table.addCell(cell);
			}
		}

	}

	public static Boolean isPdf(byte[] bytes) throws IOException {
		// PdfReader parses the whole array, so bytes it cannot read throw IOException instead of
		// returning false.
		PdfReader reader = new PdfReader(bytes);
		Boolean temPagina = reader.getNumberOfPages() >= 1;
		reader.close();
		return temPagina;
	}
}
