# Stand-in data for the newsstand backend (stubs/server): writes the binary assets and the
# edition packages under data/ (tiny solid-colour PNGs, small hand-made PDFs, HTML issues).
# Run from any folder: python3 stubs/server/make_assets.py. Output is deterministic.
import colorsys, json, os, struct, zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
used = set()


def png(path, index, w=60, h=80):
    r, g, b = (int(c * 255) for c in colorsys.hsv_to_rgb((index * 0.618034) % 1.0,
                                                          0.45 + 0.4 * (index % 2),
                                                          0.95 - 0.3 * (index % 3 == 0)))
    assert (r, g, b) not in used, path
    used.add((r, g, b))
    raw = b''.join(b'\x00' + bytes((r, g, b)) * w for _ in range(h))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    write(path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def pdf(path, title, pages):
    objs = ['<< /Type /Catalog /Pages 2 0 R >>', None,
            '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    kids = []
    for i, text in enumerate(pages):
        stream = 'BT /F1 24 Tf 72 720 Td (%s) Tj 0 -40 Td /F1 14 Tf (%s - page %d of %d) Tj ET' % (
            text, title, i + 1, len(pages))
        objs.append('<< /Length %d >>\nstream\n%s\nendstream' % (len(stream), stream))
        objs.append('<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents %d 0 R '
                    '/Resources << /Font << /F1 3 0 R >> >> >>' % len(objs))
        kids.append('%d 0 R' % len(objs))
    objs[1] = '<< /Type /Pages /Kids [%s] /Count %d >>' % (' '.join(kids), len(kids))
    out, offsets = '%PDF-1.4\n', []
    for n, body in enumerate(objs, 1):
        offsets.append(len(out))
        out += '%d 0 obj\n%s\nendobj\n' % (n, body)
    xref = len(out)
    out += 'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)
    out += ''.join('%010d 00000 n \n' % o for o in offsets)
    out += 'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)
    write(path, out.encode('latin-1'))


def write(path, data):
    full = os.path.join(DATA, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data if isinstance(data, bytes) else data.encode('utf-8'))


PAGE = ("<!DOCTYPE html>\n<html><head><meta charset='utf-8'><title>%s</title></head>\n<body>\n%s\n"
        "</body></html>\n")


def package(name, title, articles, counter):
    """articles: list of (title, author, text). Relative refs use single quotes (HtmlPubFile)."""
    names = ['a%d.html' % (i + 1) for i in range(len(articles))]
    write(name + '/book.json', json.dumps({'title': title, 'orientation': 'portrait',
                                           'contents': ['Cover.html'] + names}, indent=2))
    write(name + '/sections.json', json.dumps({'Sections': [
        {'name': 'Top stories', 'articles': [{'Url': n, 'Image': 'img/a%d.png' % (i + 1)}
                                             for i, n in enumerate(names[:2])]},
        {'name': 'More', 'articles': [{'Url': n, 'Image': 'img/a%d.png' % (i + 3)}
                                      for i, n in enumerate(names[2:])]}]}, indent=2))
    write(name + '/metadata.json', json.dumps({'editionTitle': title,
                                               'siteAddress': 'https://example.com/' + name,
                                               'articles': [{'title': t, 'text': x, 'authors': [a]}
                                                            for t, a, x in articles]}, indent=2))
    write(name + '/Cover.html', PAGE % (title, "<h1>%s</h1>\n<img src='img/cover.png' width='60' "
                                               "height='80'>\n<p><a href='a1.html'>Read the first "
                                               "article</a></p>" % title))
    write(name + '/index.html', PAGE % ('Index', '<h2>%s</h2>\n<ul>\n%s\n</ul>' % (title, '\n'.join(
        "<li><a href='%s'>%s</a></li>" % (n, a[0]) for n, a in zip(names, articles)))))
    png(name + '/img/cover.png', counter)
    for i, (t, a, x) in enumerate(articles):
        nxt = "<a href='%s'>Next article</a>" % names[i + 1] if i + 1 < len(names) else \
            "<a href='Cover.html'>Back to the cover</a>"
        extra = '\n<p><a href="https://example.com/more?referrer=external">More on the web</a></p>' \
            if i == 0 else ''
        write(name + '/' + names[i], PAGE % (t, "<h1>%s</h1>\n<p class='author'>%s</p>\n"
                                                "<img src='img/a%d.png' width='60' height='80'>\n"
                                                "<p>%s</p>\n<p>%s</p>%s" % (t, a, i + 1, x, nxt, extra)))
        png(name + '/img/a%d.png' % (i + 1), counter + 1 + i)
    return counter + 1 + len(articles)


def story(topic):
    return [('%s: council opens the new bridge' % topic, 'Anna Nowak',
             'The new bridge over the river opened on Monday morning. Traffic is expected to ease.'),
            ('%s: weather turns warm' % topic, 'Piotr Kowalski',
             'Forecasters expect a sunny week with temperatures above twenty degrees.'),
            ('%s: local team wins the cup' % topic, 'Ewa Lis',
             'The home side won the final two to one after a late goal.')]


n = 0
for i, cover in enumerate(['n7', 'n8', 'n9', 'n10']):
    png('files/covers/%s.png' % cover, n); n += 1
for ed in ['courier_2024_05_06', 'courier_2024_05_05', 'courier_2024_05_04', 'courier_2024_05_03',
           'courier_2024_05_02', 'courier_promo_1', 'evening_2024_05_01', 'nightowl_2024_05']:
    png('files/covers/%s.png' % ed, n); n += 1
for i in range(3):
    png('files/images/news%d.png' % (i + 1), n); n += 1
for name, title in [('courier_2024_05_06', 'Daily Courier 6 May 2024'),
                    ('courier_2024_05_05', 'Daily Courier 5 May 2024'),
                    ('courier_2024_05_04', 'Daily Courier 4 May 2024'),
                    ('courier_2024_05_02', 'Daily Courier 2 May 2024 (paid)'),
                    ('courier_promo_1', 'Daily Courier promotion issue'),
                    ('evening_2024_05_01', 'Evening Post 1 May 2024'),
                    ('nightowl_2024_05', 'Night Owl May 2024')]:
    n = package('packages/' + name, title, story(title.split(' 20')[0]), n)
pdf('files/pdf/courier_2024_05_04.pdf', 'Daily Courier 4 May 2024 (PDF)',
    ['Front page', 'City news', 'Sport'])
pdf('files/pdf/courier_2024_05_03.pdf', 'Daily Courier 3 May 2024',
    ['Front page', 'Business', 'Culture', 'Weather'])
