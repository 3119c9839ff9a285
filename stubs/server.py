#!/usr/bin/env python3
"""Local stand-in for the app's parse server (/jx, /dyzy, /media/*) and user server (/api/*),
both on one port. Standard library only. Data: stubs/data/catalog.json, stubs/data/config.json;
users and history are kept in memory per process.  Usage: python3 server.py [--port 8765]"""
import argparse, json, os, random, re, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

D = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
def load(n):
    with open(os.path.join(D, n), encoding='utf-8') as f:
        d = json.load(f)
    d.pop('_about', None)
    return d
CAT, CONF = load('catalog.json'), load('config.json')
USERS, HIST, LOCK = {}, {}, threading.Lock()
COLORS = [(229, 57, 53), (67, 160, 71), (30, 136, 229), (251, 140, 0), (142, 36, 170), (0, 137, 123)]

def png(name, w=96, h=128):
    n = int(''.join(re.findall(r'\d', name))[-6:] or 0)  # consecutive numbers, different colours
    c = bytes(COLORS[(zlib.crc32(re.sub(r'\d', '', name).encode()) + n) % len(COLORS)])
    ch = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + ch(b'IDAT', zlib.compress((b'\0' + c * w) * h)) + ch(b'IEND', b''))

def blob(name, head, n=32768):
    return head + random.Random(name).randbytes(n - len(head))

def media(name):
    ext = name.rsplit('.', 1)[-1].lower() if '.' in name else ''
    if '/' in name or not name: return None
    if ext == 'png': return 'image/png', png(name)
    if ext == 'mp4': return 'video/mp4', blob(name, b'\0\0\0\x18ftypisom\0\0\x02\0isomiso2')
    if ext == 'mp3': return 'audio/mpeg', blob(name, b'ID3\x03\0\0\0\0\0\0')

def absurl(o, base):
    if isinstance(o, dict): return {k: absurl(v, base) for k, v in o.items()}
    if isinstance(o, list): return [absurl(v, base) for v in o]
    if isinstance(o, str) and o.startswith('/media/'): return base + o
    return o

def find(table, text):
    for k, v in CAT[table].items():
        if k in text or k.rstrip('/') in text: return v

def link_of(text):
    m = re.search(r'https?://[\x21-\x7e]+', text)
    return m.group(0) if m else text

class H(BaseHTTPRequestHandler):
    def log_message(self, f, *a):
        sys.stderr.write('[stub] ' + (f % a) + '\n')

    def send(self, body, ctype='application/json; charset=utf-8', code=200):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD': self.wfile.write(body)

    def nf(self): self.send({'success': False, 'msg': 'not found'}, code=404)

    def do_GET(self):
        u = urlsplit(self.path.encode('latin-1', 'replace').decode('utf-8', 'replace'))  # raw UTF-8 ids
        p, raw, q = u.path, u.query, parse_qs(u.query)
        base = 'http://' + (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)
        if p in ('/jx', '/dyzy'):
            m = re.search(r'(?:^|&)id=(.*?)(?=&max_cursor=|$)', raw, re.S)
            text = unquote(m.group(1)).strip() if m else ''
            if not text: return self.send({'success': False, 'msg': '缺少参数 id'})
            home = p == '/dyzy'
            w = find('homepages' if home else 'works', text)
            if w is None:
                return self.send({'success': False, 'msg': ('未找到主页: ' if home else '未找到作品: ') + link_of(text)})
            if not home: return self.send(absurl({'success': True, **w}, base))
            c = re.search(r'(?:^|&)max_cursor=([^&]*)', raw)
            c = unquote(c.group(1)) if c else ''
            off = int(c) if c.isdigit() else 0
            page = w['notes'][off:off + 2]
            nxt = off + len(page)
            return self.send(absurl({'success': True, 'media_type': 'homepage', 'author_info': w['author_info'],
                                     'notes': page, 'items': [{'url': i['url'], 'type': i['type']} for n in page for i in n['items']],
                                     'has_more': nxt < len(w['notes']),
                                     'current_max_cursor': str(nxt), 'tips': '第 %d 页' % (off // 2 + 1)}, base))
        if p.startswith('/media/'):
            r = media(unquote(p[7:]))
            return self.send(r[1], r[0]) if r else self.nf()
        if p == '/api/config': return self.send(CONF)
        if p == '/api/history':
            with LOCK: data = list(reversed(HIST.get((q.get('username') or [''])[0].strip(), [])))
            return self.send({'success': True, 'data': data})
        self.nf()

    do_HEAD = do_GET

    def do_POST(self):
        p = urlsplit(self.path).path
        if p not in ('/api/register', '/api/login', '/api/history'): return self.nf()
        try:
            b = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
            assert isinstance(b, dict)
        except Exception:
            return self.send({'success': False, 'message': '请求格式错误'})
        s = lambda k: b.get(k) if isinstance(b.get(k), str) else ('' if b.get(k) is None else str(b.get(k)))
        name, pw = s('username').strip(), s('password')
        with LOCK:
            if p == '/api/history':
                if name:
                    HIST.setdefault(name, []).append({'url': s('url'), 'title': s('title'), 'type': s('type'),
                                                      'time': time.strftime('%Y-%m-%dT%H:%M:%S')})
                r = {'success': True} if name else {'success': False, 'message': '用户名不能为空'}
            elif p == '/api/register':
                ok = bool(name and pw.strip()) and name not in USERS
                if ok: USERS[name] = pw
                r = {'success': ok, 'message': '注册成功' if ok else '用户名已存在' if name in USERS and pw.strip() else '用户名和密码不能为空'}
            else:
                ok = USERS.get(name) == pw and name in USERS
                r = {'success': ok, 'message': '登录成功' if ok else '用户名或密码错误', 'is_vip': False}
        self.send(r)

if __name__ == '__main__':
    a = argparse.ArgumentParser()
    a.add_argument('--port', type=int, default=8765)
    port = a.parse_args().port
    srv = ThreadingHTTPServer(('127.0.0.1', port), H)
    sys.stderr.write('[stub] listening on 127.0.0.1:%d\n' % port)
    try: srv.serve_forever()
    except KeyboardInterrupt: pass
